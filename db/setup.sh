#!/bin/bash
# Sets up the table dynamic_process on this machine's MariaDB: installs the
# server when it is missing, starts it, creates the database and the user
# network that DBManager names, and loads the schema. It can run again.
cd "$(dirname "$0")/.."

if ! command -v mariadbd >/dev/null; then
	apt-get update -qq || exit 1
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server || exit 1
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start || exit 1

mariadb <<SQL || exit 1
CREATE DATABASE IF NOT EXISTS network;
CREATE USER IF NOT EXISTS 'network'@'localhost' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
GRANT ALL ON network.* TO 'network'@'localhost';
SQL
mariadb network < src/main/resources/schema.sql
