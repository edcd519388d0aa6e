package com.quanetia.tray.config;

import java.sql.Types;

import org.hibernate.type.descriptor.sql.LongVarbinaryTypeDescriptor;
import org.hibernate.type.descriptor.sql.LongVarcharTypeDescriptor;
import org.hibernate.type.descriptor.sql.SqlTypeDescriptor;
import org.sqlite.hibernate.dialect.SQLiteDialect;

public class TraySQLiteDialect extends SQLiteDialect {
    @Override
    public SqlTypeDescriptor remapSqlTypeDescriptor(SqlTypeDescriptor sqlTypeDescriptor) {
        // Maps BLOB and CLOB to long binary and long text descriptors; all other types keep the
        // SQLite dialect's mapping.
        switch(sqlTypeDescriptor.getSqlType()) {
            case Types.BLOB:
                return LongVarbinaryTypeDescriptor.INSTANCE;
            case Types.CLOB:
                return LongVarcharTypeDescriptor.INSTANCE;
            default:
                return super.remapSqlTypeDescriptor(sqlTypeDescriptor);
        }
    }
}
