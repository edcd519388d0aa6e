/*
 * Stamps audit times on entities right before they are saved through the repositories. An around
 * advice on save and saveAll methods sets updateTime on each BaseModel argument, and sets
 * createTime too while it is still null, then lets the save run.
 */
package com.quanetia.tray.config;

import com.quanetia.tray.model.BaseModel;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.beanutils.BeanUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

/**
 * 将所有数据表的操作时间更新为当前时间
 */
@Aspect
@Component
public class JpaAspect {

    /**
     * Matches any save method in a dao package under com.quanetia; args(entity) limits it to
     * single-argument calls.
     */
    @Pointcut("execution(* com.quanetia..dao..save(..)) ")
    public void saveOrUpdate() {
    }
    /**
     * Covers saveAll as declared on BaseDao and on Spring Data's CrudRepository and JpaRepository.
     */
    @Pointcut("execution(* com.quanetia.tray.dao.BaseDao.saveAll(..)) || execution(* org.springframework.data.repository.CrudRepository.saveAll(..)) || execution(* org.springframework.data.jpa.repository.JpaRepository.saveAll(..)) ")
    public void saveOrUpdateAll() {
    }

    /**
     * Batch saves reuse the single-save logic, which also handles an Iterable argument.
     */
    @Around("saveOrUpdateAll() && target(tar) && args(entity)")
    public Object aroundSaveAll(ProceedingJoinPoint point, Object tar, Object entity) throws Throwable {
        return aroundSave(point, tar, entity);
    }

    @Around("saveOrUpdate() && target(tar) && args(entity)")
    public Object aroundSave(ProceedingJoinPoint point, Object tar, Object entity)
            throws Throwable {
        if (entity instanceof BaseModel) {
            updateBaseInfo(entity);
        } else if (entity instanceof Iterable) {
            for (Object obj : (Iterable<?>) entity) {
                if (obj instanceof BaseModel) {
                    updateBaseInfo(obj);
                }
            }
        }
        // Proceeds only after stamping, so the saved rows carry the new times.
        return point.proceed();

    }

    /**
     * 默认公共数据设置
     *
     * @param entity
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private void updateBaseInfo(Object entity) throws IllegalAccessException, InvocationTargetException {
        // createTime is set only on a save where it is still null. The two timestamps come from
        // separate Date objects, so on that first save they can differ by a millisecond.
        if (Objects.isNull(((BaseModel) entity).getCreateTime())) {
            BeanUtils.setProperty(entity, "createTime", new Date());
        }
        BeanUtils.setProperty(entity, "updateTime", new Date());
    }

}
