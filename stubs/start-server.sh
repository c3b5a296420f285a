#!/usr/bin/env bash
# Starts the survey server stand-in: Debian's MariaDB on 127.0.0.1:3306 with the
# polls_db schema, stored procedures and sample data of this folder. Run as root;
# running it again reloads the schema and the sample data.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)

if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q -o DPkg::Lock::Timeout=600 mariadb-server
fi
install -d -o mysql -g mysql /run/mysqld
service mariadb start || true
for _ in $(seq 1 60); do
  mariadb-admin ping >/dev/null 2>&1 && break
  sleep 1
done

mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS polls_db CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'polls_user'@'localhost' IDENTIFIED BY '<DB_PASSWORD>';
CREATE USER IF NOT EXISTS 'polls_user'@'127.0.0.1' IDENTIFIED BY '<DB_PASSWORD>';
GRANT ALL ON polls_db.* TO 'polls_user'@'localhost';
GRANT ALL ON polls_db.* TO 'polls_user'@'127.0.0.1';
SQL
mariadb polls_db < "$here/schema.sql"
mariadb polls_db < "$here/sample-data.sql"
echo "server stand-in ready on 127.0.0.1:3306 (polls_db)"
