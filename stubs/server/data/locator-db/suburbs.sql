-- suburbs.db: the suburb table SuburbDBUtil reads
CREATE TABLE suburb (
    _id INTEGER PRIMARY KEY,
    name TEXT,
    state TEXT,
    postcode TEXT,
    latitude REAL,
    longitude REAL
);
INSERT INTO suburb VALUES (1, 'Sydney', 'NSW', '2000', -33.8688, 151.2093);
INSERT INTO suburb VALUES (2, 'Kogarah', 'NSW', '2217', -33.9631, 151.1330);
INSERT INTO suburb VALUES (3, 'Richmond', 'VIC', '3121', -37.8230, 144.9980);
INSERT INTO suburb VALUES (4, 'Richmond', 'NSW', '2753', -33.5990, 150.7510);
INSERT INTO suburb VALUES (5, 'Adelaide', 'SA', '5000', -34.9285, 138.6007);
