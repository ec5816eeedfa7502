-- The table textflow reads its comments from.
CREATE TABLE IF NOT EXISTS comment (
  id        serial PRIMARY KEY,
  topic     integer,
  commenter text,
  text      text,
  level     integer,
  parent    integer,
  agreeing  boolean,
  sentiment text
);
