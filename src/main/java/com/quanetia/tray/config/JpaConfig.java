package com.quanetia.tray.config;

import com.quanetia.tray.bean.BaseDaoFactoryBean;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * JPA配置类
 */
@Configuration
@EnableJpaRepositories(basePackages="com.quanetia.**.dao", repositoryFactoryBeanClass = BaseDaoFactoryBean.class)
@EntityScan("com.quanetia.**.model")
public class JpaConfig {

}
