/*
 * After Spring injects the FreeMarker configuration and the TemplateModel beans, registers each
 * bean annotated with @ZKDirective as a shared variable. It then makes every template auto-include
 * the i18n template and print numbers with the pattern "#".
 */
package com.quanetia.tray.config;

import com.quanetia.tray.annotation.ZKDirective;

import freemarker.template.Configuration;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * freemarker 配置类
 */

@Component
public class FreemarkerConfig {
    @Autowired
    private Configuration configuration;
    @Autowired
    private TemplateModel[] templates;

    @PostConstruct
    public void setSharedVariable() throws TemplateModelException {
        //加载bean
        if (templates != null && templates.length > 0) {
            for (TemplateModel temp : templates) {
                ZKDirective directive = temp.getClass().getAnnotation(ZKDirective.class);
                if (directive != null) {
                    String name = directive.value();
                    // An empty annotation value falls back to the class's simple name, e.g. a
                    // class FooDirective is exposed to templates as FooDirective.
                    if ("".equals(name)) {
                        name = temp.getClass().getSimpleName();
                    }
                    configuration.setSharedVariable(name, temp);
                }
            }
        }
        configuration.addAutoInclude("/templates/i18n.html");
        // "#" prints numbers with no grouping separators or decimals, e.g. 12345.6 renders as
        // 12346.
        configuration.setNumberFormat("#");
    }
}
