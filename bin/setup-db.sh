#!/bin/sh
# Installs MariaDB when missing (Debian, as root), starts it and creates the program's database
# and user. Settings: EP_DB_NAME, EP_DB_USER, EP_DB_PASSWORD (defaults as in application.properties).
set -e
DB="${EP_DB_NAME:-eyeprint}"
USER="${EP_DB_USER:-eyeprint}"
PASS="${EP_DB_PASSWORD:-eyeprint}"
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    service mariadb start
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS \`$DB\`;
CREATE USER IF NOT EXISTS '$USER'@'localhost' IDENTIFIED BY '$PASS';
CREATE USER IF NOT EXISTS '$USER'@'127.0.0.1' IDENTIFIED BY '$PASS';
GRANT ALL ON \`$DB\`.* TO '$USER'@'localhost';
GRANT ALL ON \`$DB\`.* TO '$USER'@'127.0.0.1';"
