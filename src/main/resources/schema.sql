CREATE TABLE IF NOT EXISTS printers (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    login VARCHAR(255),
    password VARCHAR(255),
    name VARCHAR(255),
    ip BIGINT,
    device_port VARCHAR(16),
    protocol VARCHAR(32),
    date_format VARCHAR(64),
    job_collector_flag TINYINT(1) DEFAULT 0,
    deleted TINYINT(1) DEFAULT 0
);

CREATE TABLE IF NOT EXISTS print_job (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    job_start_time DATETIME,
    job_end_time DATETIME,
    device_id BIGINT,
    job_id VARCHAR(255),
    order_id VARCHAR(255),
    file_name VARCHAR(1024),
    job_state VARCHAR(64),
    job_type VARCHAR(64),
    job_owner VARCHAR(255),
    from_host VARCHAR(255),
    page_count BIGINT,
    paper_size VARCHAR(64),
    UNIQUE KEY uk_print_job (device_id, job_id)
);

CREATE TABLE IF NOT EXISTS counterLog (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    idDev INT NOT NULL,
    timeSetValue DATETIME NOT NULL,
    counterValue INT
);

CREATE TABLE IF NOT EXISTS nomenclature (
    id INT AUTO_INCREMENT PRIMARY KEY,
    item_name VARCHAR(255),
    custom_description VARCHAR(1024),
    vendor VARCHAR(255),
    bar_code VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS storage (
    id INT AUTO_INCREMENT PRIMARY KEY,
    storage_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS stock (
    id INT AUTO_INCREMENT PRIMARY KEY,
    item_id INT,
    item_count BIGINT,
    storage_id INT,
    modify_date DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS stock_log (
    id INT AUTO_INCREMENT PRIMARY KEY,
    item_id INT,
    item_count BIGINT,
    storage_id INT,
    change_type VARCHAR(32),
    modify_date DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS stock_receipt (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    storage_id INT,
    delivery_date DATE NOT NULL,
    comment VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS stock_receipt_item (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    receipt_id BIGINT,
    item_id BIGINT,
    item_count BIGINT
);

CREATE TABLE IF NOT EXISTS usr (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(255) NOT NULL UNIQUE,
    email VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS role (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) NOT NULL UNIQUE
);

INSERT IGNORE INTO role (name) VALUES ('ADMIN');

CREATE TABLE IF NOT EXISTS users_roles (
    user_id BIGINT NOT NULL,
    role_id BIGINT NOT NULL,
    roles VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS audit_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    event_time DATETIME NOT NULL,
    username VARCHAR(255),
    event_type VARCHAR(64),
    action VARCHAR(32),
    resource_type VARCHAR(64),
    outcome VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS supplies_unit (
    id INT AUTO_INCREMENT PRIMARY KEY,
    dev_id INT NOT NULL,
    name VARCHAR(255),
    type INT,
    color VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS supplies_level (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    unit_id INT NOT NULL,
    time_set_value DATETIME NOT NULL,
    level INT
);

CREATE TABLE IF NOT EXISTS supplies_changes_log (
    id INT AUTO_INCREMENT PRIMARY KEY,
    dev_id INT,
    unit_id INT,
    change_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    comment VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS user_print_permission (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_name VARCHAR(255) NOT NULL UNIQUE,
    print_allowed TINYINT(1) DEFAULT 1,
    color_allowed TINYINT(1) DEFAULT 0
);

CREATE TABLE IF NOT EXISTS snmp_credential (
    printer_id BIGINT PRIMARY KEY,
    version VARCHAR(8),
    community VARCHAR(255),
    user_name VARCHAR(255),
    auth_protocol VARCHAR(32),
    auth_password VARCHAR(255),
    priv_protocol VARCHAR(32),
    priv_password VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS user_group (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS user_group_relation (
    user_id BIGINT NOT NULL,
    group_id INT NOT NULL,
    PRIMARY KEY (user_id, group_id),
    FOREIGN KEY (user_id) REFERENCES usr (id) ON DELETE CASCADE,
    FOREIGN KEY (group_id) REFERENCES user_group (id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS device_group (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS user_device_group (
    user_id BIGINT NOT NULL,
    device_group_id BIGINT NOT NULL,
    PRIMARY KEY (user_id, device_group_id),
    FOREIGN KEY (user_id) REFERENCES usr (id) ON DELETE CASCADE,
    FOREIGN KEY (device_group_id) REFERENCES device_group (id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS params (
    name VARCHAR(255) PRIMARY KEY,
    str_value VARCHAR(4096)
);
