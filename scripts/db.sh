#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when missing, starts it on 127.0.0.1 with
# lower_case_table_names=1, creates the eform database and user, and loads the schema.
# Safe to run twice.
set -euo pipefail
cd "$(dirname "$0")/.."
DATA=${EFORM_DB_DATA:-/var/lib/mysql-eform}
SOCK=/run/mysqld/eform.sock

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
MYSQLD=$(command -v mariadbd || command -v mysqld)
mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld

if ! mariadb -uroot --socket="$SOCK" -e "SELECT 1" >/dev/null 2>&1; then
  if [ ! -d "$DATA/mysql" ]; then
    mkdir -p "$DATA" && chown mysql:mysql "$DATA"
    mariadb-install-db --user=mysql --datadir="$DATA" --lower-case-table-names=1 >/dev/null
  fi
  "$MYSQLD" --user=mysql --datadir="$DATA" --socket="$SOCK" --bind-address=127.0.0.1 --port=3306 \
    --lower-case-table-names=1 --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci \
    --pid-file=/run/mysqld/eform.pid >/tmp/eform-mariadb.log 2>&1 &
  for _ in $(seq 1 60); do
    mariadb -uroot --socket="$SOCK" -e "SELECT 1" >/dev/null 2>&1 && break
    sleep 1
  done
fi

mariadb -uroot --socket="$SOCK" <<SQL
CREATE DATABASE IF NOT EXISTS eform DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'eform'@'127.0.0.1' IDENTIFIED BY 'eform';
CREATE USER IF NOT EXISTS 'eform'@'localhost' IDENTIFIED BY 'eform';
GRANT ALL PRIVILEGES ON *.* TO 'eform'@'127.0.0.1';
GRANT ALL PRIVILEGES ON *.* TO 'eform'@'localhost';
SQL
mariadb -uroot --socket="$SOCK" --default-character-set=utf8mb4 eform < src/main/resources/sql/eform_schema.sql
echo "MariaDB ready on 127.0.0.1:3306, database eform"
