#!/usr/bin/env bash
# Stand-in for the Oracle database the library targets: MariaDB 10.11 (Debian's package), used with
# sql_mode=ORACLE per connection. Starts MariaDB where it is not running, then loads into database
# `test` the Oracle dictionary views (dictionary_views.sql beside this file) and the project's
# schema (src/sql/schema.sql, its tables dropped and made anew).
set -e
here=$(cd "$(dirname "$0")" && pwd)
fresh=
if [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
	fresh=1
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
	for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
if [ -n "$fresh" ]; then
	mariadb -e "ALTER USER root@localhost IDENTIFIED VIA mysql_native_password USING PASSWORD('') OR unix_socket"
fi
mariadb -h 127.0.0.1 -u root -e "CREATE DATABASE IF NOT EXISTS test"
db="mariadb -h 127.0.0.1 -u root test"
$db < "$here/dictionary_views.sql"
$db -e "DROP TABLE IF EXISTS CFG_DICT_ITEM, cfg_resource_log"
(echo "SET sql_mode=ORACLE;"; cat "$here/../../src/sql/schema.sql") | $db
