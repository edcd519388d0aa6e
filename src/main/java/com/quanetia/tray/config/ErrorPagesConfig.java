/*
 * Registers static error pages with the embedded web server. Each of twelve listed HTTP status
 * codes is mapped to an HTML page named after the code, which is used in place of the server's
 * default error output.
 */
package com.quanetia.tray.config;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.web.server.ConfigurableWebServerFactory;
import org.springframework.boot.web.server.ErrorPage;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;

/**
 * 配置指定的报错页面
 */
@Configuration
public class ErrorPagesConfig {
    @Bean
    public WebServerFactoryCustomizer containerCustomizer(){
        return new WebServerFactoryCustomizer<ConfigurableWebServerFactory>() {
            @Override
            public void customize(ConfigurableWebServerFactory factory) {
                // Only these codes get custom pages; any other status falls back to the server's
                // normal error handling.
                Integer[] statusCodes = new Integer[] {
                        HttpStatus.BAD_REQUEST.value(),
                        HttpStatus.UNAUTHORIZED.value(),
                        HttpStatus.PAYMENT_REQUIRED.value(),
                        HttpStatus.FORBIDDEN.value(),
                        HttpStatus.NOT_FOUND.value(),
                        HttpStatus.METHOD_NOT_ALLOWED.value(),
                        HttpStatus.NOT_ACCEPTABLE.value(),
                        HttpStatus.PROXY_AUTHENTICATION_REQUIRED.value(),
                        HttpStatus.REQUEST_ENTITY_TOO_LARGE.value(),
                        HttpStatus.REQUEST_URI_TOO_LONG.value(),
                        HttpStatus.INTERNAL_SERVER_ERROR.value(),
                        HttpStatus.NOT_IMPLEMENTED.value()
                };
                List<ErrorPage> errorPageList = new ArrayList<>();
                for (Integer statusCode : statusCodes) {
                    // The path is built from the number, e.g. 404 maps to "/404.html", so a page
                    // with that name must be reachable at the root.
                    ErrorPage errorPage = new ErrorPage(
                            HttpStatus.valueOf(statusCode), "/" + statusCode + ".html");
                    errorPageList.add(errorPage);
                }
                // The pages are registered in a single call, passed as an array.
                factory.addErrorPages(errorPageList.toArray(new ErrorPage[]{}));
            }
        };
    }
}
