package com.quanetia.tray.config;

import org.hibernate.type.descriptor.sql.LongVarbinaryTypeDescriptor;
import org.hibernate.type.descriptor.sql.LongVarcharTypeDescriptor;
import org.hibernate.type.descriptor.sql.SqlTypeDescriptor;
import org.sqlite.hibernate.dialect.SQLiteDialect;

public class TraySQLiteDialect extends SQLiteDialect {
    @Override
    public SqlTypeDescriptor remapSqlTypeDescriptor(SqlTypeDescriptor sqlTypeDescriptor) {
        // Maps java.sql.Types BLOB (2004) and CLOB (2005) to long binary and long text
        // descriptors; all other types keep the SQLite dialect's mapping.
        switch(sqlTypeDescriptor.getSqlType()) {
            case 2004:
                return LongVarbinaryTypeDescriptor.INSTANCE;
            case 2005:
                return LongVarcharTypeDescriptor.INSTANCE;
            default:
                return super.remapSqlTypeDescriptor(sqlTypeDescriptor);
        }
    }
}
