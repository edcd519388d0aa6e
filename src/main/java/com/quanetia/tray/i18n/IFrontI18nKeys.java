package com.quanetia.tray.i18n;

import java.util.List;

/**
 * <p>Tray i18n code</p>
 *
 * @Description: 用于前台显示的i18n翻译code列表
 */
public interface IFrontI18nKeys {
    /**
     * Returns the i18n codes the front end needs translated.
     */
    List<String> keys();
}
