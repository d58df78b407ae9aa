-- locator.db: the Facilities table LocatorDBUtil reads; bank holds a Facility.BRAND name in lower or upper case
CREATE TABLE Facilities (
    id INTEGER PRIMARY KEY,
    bank TEXT,
    name TEXT,
    streetAddr TEXT,
    suburb TEXT,
    state TEXT,
    postcode TEXT,
    latitude REAL,
    longitude REAL
);
INSERT INTO Facilities VALUES (1, 'STG', 'Sydney Branch', '182 George Street', 'Sydney', 'NSW', '2000', -33.8627, 151.2078);
INSERT INTO Facilities VALUES (2, 'STG', 'Kogarah Branch', '4 Belgrave Street', 'Kogarah', 'NSW', '2217', -33.9635, 151.1335);
INSERT INTO Facilities VALUES (3, 'bom', 'Collins Street Branch', '100 Collins Street', 'Melbourne', 'VIC', '3000', -37.8150, 144.9660);
INSERT INTO Facilities VALUES (4, 'BSA', 'King William Street Branch', '97 King William Street', 'Adelaide', 'SA', '5000', -34.9250, 138.5999);
INSERT INTO Facilities VALUES (5, 'STG', 'Martin Place ATM', '1 Martin Place', 'Sydney', 'NSW', '2000', -33.8679, 151.2093);
