/*
 * Exposes a FreeMarker template method, registered under the name in the annotation, that turns
 * the first template argument into translated text through I18nUtil.
 */
package com.quanetia.tray.directives;

import com.quanetia.tray.annotation.ZKDirective;
import com.quanetia.tray.utils.I18nUtil;

import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
@ZKDirective("getI18nByCode")
public class I18nMethod implements TemplateMethodModelEx {
    @Override
    public Object exec(List args) throws TemplateModelException {
        // With no arguments it returns null; any arguments after the first are ignored.
        if(!args.isEmpty()){
            return I18nUtil.i18nCode(args.get(0).toString());
        }
        return null;
    }
}
