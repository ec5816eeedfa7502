#!/bin/sh
# Starts this machine's PostgreSQL and creates textflow's user, database and table; safe to run again.
set -e
cd "$(dirname "$0")"
service postgresql start
pg() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -tAc "$1"; }
pg "SELECT 1 FROM pg_roles WHERE rolname = 'textflow_user'" | grep -q 1 ||
  pg "CREATE USER textflow_user PASSWORD 'DB_PASSWORD'"
pg "SELECT 1 FROM pg_database WHERE datname = 'textflow_db'" | grep -q 1 ||
  pg "CREATE DATABASE textflow_db OWNER textflow_user"
PGPASSWORD=DB_PASSWORD psql -q -v ON_ERROR_STOP=1 -h localhost -U textflow_user textflow_db -f schema.sql
