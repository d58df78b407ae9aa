-- atms.db: the Atms table AtmDBUtil reads (shipped in src/main/assets, see build.sh)
CREATE TABLE Atms (
    id INTEGER PRIMARY KEY,
    bank TEXT,
    name TEXT,
    streetAddr TEXT,
    suburb TEXT,
    state TEXT,
    postcode TEXT,
    latitude REAL,
    longitude REAL,
    acceptsDeposits TEXT,
    access24Hours TEXT,
    audio TEXT,
    disabledAccess TEXT,
    offSite TEXT,
    openingHours TEXT,
    services TEXT,
    parentFacilityId INTEGER
);
INSERT INTO Atms VALUES (1, 'STG', 'George Street ATM', '182 George Street', 'Sydney', 'NSW', '2000', -33.8627, 151.2078, 'Y', 'Y', 'Y', 'Y', 'N', '24 hours', 'Withdrawals, Deposits', 0);
INSERT INTO Atms VALUES (2, 'STG', 'Martin Place ATM', '1 Martin Place', 'Sydney', 'NSW', '2000', -33.8679, 151.2093, 'N', 'Y', 'N', 'Y', 'N', '24 hours', 'Withdrawals', 0);
INSERT INTO Atms VALUES (3, 'STG', 'Kogarah ATM', '4 Railway Parade', 'Kogarah', 'NSW', '2217', -33.9631, 151.1330, 'Y', 'N', 'N', 'N', 'Y', '7am - 10pm', 'Withdrawals, Deposits', 0);
INSERT INTO Atms VALUES (4, 'BOM', 'Collins Street ATM', '100 Collins Street', 'Melbourne', 'VIC', '3000', -37.8150, 144.9660, 'Y', 'Y', 'N', 'Y', 'N', '24 hours', 'Withdrawals', 0);
INSERT INTO Atms VALUES (25, 'STG', 'Hurstville ATM', '225 Forest Road', 'Hurstville', 'NSW', '2220', -33.9675, 151.1024, 'N', 'Y', 'N', 'N', 'N', '24 hours', 'Withdrawals', 0);
