-- Demo core database (stand-in for the core server's own schema; see stubs/README.md).
-- base_sysparam holds the core's encrypted random key; demo_dept and demo_person are two tables
-- with the base columns of BaseColumn, a unique column each, and a link from person to dept.
CREATE TABLE IF NOT EXISTS base_sysparam (
    id varchar(50) PRIMARY KEY DEFAULT replace(gen_random_uuid()::text, '-', ''),
    param_name varchar(100) UNIQUE NOT NULL,
    param_value varchar(500)
);
INSERT INTO base_sysparam (param_name, param_value)
VALUES ('system.security.random', 'ALTGVDNsi8X/Y5qB+LQXG+wsQKK4wec0xpXwTN/yqv/YZHGygOmmY7DXkg8zcmkPdg==')
ON CONFLICT (param_name) DO NOTHING;

CREATE TABLE IF NOT EXISTS demo_dept (
    id varchar(50) PRIMARY KEY DEFAULT replace(gen_random_uuid()::text, '-', ''),
    app_id varchar(50), company_id varchar(50),
    create_time timestamp DEFAULT now(), creater_code varchar(50), creater_id varchar(50), creater_name varchar(50),
    op_version integer DEFAULT 0,
    update_time timestamp DEFAULT now(), updater_code varchar(50), updater_id varchar(50), updater_name varchar(50),
    code varchar(50) UNIQUE NOT NULL,
    name varchar(100)
);

CREATE TABLE IF NOT EXISTS demo_person (
    id varchar(50) PRIMARY KEY DEFAULT replace(gen_random_uuid()::text, '-', ''),
    app_id varchar(50), company_id varchar(50),
    create_time timestamp DEFAULT now(), creater_code varchar(50), creater_id varchar(50), creater_name varchar(50),
    op_version integer DEFAULT 0,
    update_time timestamp DEFAULT now(), updater_code varchar(50), updater_id varchar(50), updater_name varchar(50),
    pin varchar(50) UNIQUE NOT NULL,
    name varchar(100),
    card_no varchar(200),
    dept_id varchar(50)
);
