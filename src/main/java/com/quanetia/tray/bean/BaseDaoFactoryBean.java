/*
 * Makes Spring Data back each repository created through this factory bean with BaseDaoImpl rather
 * than its default JPA implementation. The bean passes its EntityManager to the nested
 * BaseDaoFactory, whose two overrides must agree: one names the base class the framework inspects,
 * the other builds the instance.
 */
package com.quanetia.tray.bean;

import com.quanetia.tray.dao.BaseDaoImpl;

import java.io.Serializable;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactoryBean;
import org.springframework.data.jpa.repository.support.JpaRepositoryImplementation;
import org.springframework.data.repository.core.RepositoryInformation;
import org.springframework.data.repository.core.RepositoryMetadata;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;

/**
 * 让每个 dao 都以 BaseDaoImpl 为实现
 */
public class BaseDaoFactoryBean<R extends JpaRepository<T, ID>, T, ID extends Serializable>
        extends JpaRepositoryFactoryBean<R, T, ID> {

    public BaseDaoFactoryBean(Class<? extends R> repositoryInterface) {
        super(repositoryInterface);
    }

    @Override
    protected RepositoryFactorySupport createRepositoryFactory(EntityManager entityManager) {
        return new BaseDaoFactory(entityManager);
    }

    private static class BaseDaoFactory extends JpaRepositoryFactory {

        BaseDaoFactory(EntityManager entityManager) {
            super(entityManager);
        }

        @Override
        protected JpaRepositoryImplementation<?, ?> getTargetRepository(RepositoryInformation information, EntityManager entityManager) {
            // One instance per repository interface, bound to that interface's entity type and to
            // the EntityManager this factory was built with.
            return new BaseDaoImpl<>(information.getDomainType(), entityManager);
        }

        @Override
        protected Class<?> getRepositoryBaseClass(RepositoryMetadata metadata) {
            // Spring Data checks this class for the methods it implements; interface methods it
            // lacks are derived as queries.
            return BaseDaoImpl.class;
        }
    }
}
