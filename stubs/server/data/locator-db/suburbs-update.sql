-- the stand-in download server's newer suburbs.db: suburbs.sql and this row
INSERT INTO suburb VALUES (6, 'Parramatta', 'NSW', '2150', -33.8150, 151.0011);
