-- Stand-in for Oracle's data dictionary: the four views the library queries (user_constraints,
-- user_cons_columns, user_tab_columns, user_col_comments), defined over MariaDB's
-- information_schema for the current database. Names come back in upper case, as Oracle gives
-- them, and each table's primary key is named PK_<TABLE> (MariaDB names every one PRIMARY).
CREATE OR REPLACE VIEW user_constraints AS
SELECT UPPER(c.table_schema) AS owner,
       UPPER(IF(c.constraint_name = 'PRIMARY', CONCAT('PK_', c.table_name), c.constraint_name)) AS constraint_name,
       CASE c.constraint_type WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U'
            WHEN 'FOREIGN KEY' THEN 'R' ELSE 'C' END AS constraint_type,
       UPPER(c.table_name) AS table_name
  FROM information_schema.table_constraints c
 WHERE c.table_schema = DATABASE();

CREATE OR REPLACE VIEW user_cons_columns AS
SELECT UPPER(k.table_schema) AS owner,
       UPPER(IF(k.constraint_name = 'PRIMARY', CONCAT('PK_', k.table_name), k.constraint_name)) AS constraint_name,
       UPPER(k.table_name) AS table_name,
       UPPER(k.column_name) AS column_name,
       k.ordinal_position AS position
  FROM information_schema.key_column_usage k
 WHERE k.table_schema = DATABASE();

CREATE OR REPLACE VIEW user_tab_columns AS
SELECT UPPER(c.table_name) AS table_name,
       UPPER(c.column_name) AS column_name,
       UPPER(c.data_type) AS data_type,
       COALESCE(c.character_maximum_length, c.numeric_precision) AS data_length,
       IF(c.is_nullable = 'YES', 'Y', 'N') AS nullable,
       c.ordinal_position AS column_id,
       NULL AS low_value,
       NULL AS high_value
  FROM information_schema.columns c
 WHERE c.table_schema = DATABASE();

CREATE OR REPLACE VIEW user_col_comments AS
SELECT UPPER(c.table_name) AS table_name,
       UPPER(c.column_name) AS column_name,
       c.column_comment AS comments
  FROM information_schema.columns c
 WHERE c.table_schema = DATABASE();
