-- branches.db: the Branches table BranchDBUtil reads; type is 'Branch' or 'ATM' (an ATM's parentFacilityId is its branch)
CREATE TABLE Branches (
    id INTEGER PRIMARY KEY,
    type TEXT,
    bsb TEXT,
    bank TEXT,
    name TEXT,
    streetAddr TEXT,
    suburb TEXT,
    state TEXT,
    postcode TEXT,
    latitude REAL,
    longitude REAL,
    openingHours TEXT,
    services TEXT,
    parentFacilityId INTEGER
);
INSERT INTO Branches VALUES (1, 'Branch', '112-879', 'STG', 'Sydney Branch', '182 George Street', 'Sydney', 'NSW', '2000', -33.8627, 151.2078, 'Mon-Fri 9:30am - 4pm', 'Foreign exchange, Business banking', NULL);
INSERT INTO Branches VALUES (2, 'ATM', NULL, 'STG', 'Sydney Branch ATM', '182 George Street', 'Sydney', 'NSW', '2000', -33.8628, 151.2079, '24 hours', 'Withdrawals', 1);
INSERT INTO Branches VALUES (3, 'Branch', '112-217', 'STG', 'Kogarah Branch', '4 Belgrave Street', 'Kogarah', 'NSW', '2217', -33.9635, 151.1335, 'Mon-Fri 9:30am - 4pm', 'Business banking', NULL);
INSERT INTO Branches VALUES (4, 'Branch', '105-900', 'BSA', 'King William Street Branch', '97 King William Street', 'Adelaide', 'SA', '5000', -34.9250, 138.5999, 'Mon-Fri 9:30am - 4pm', 'Business banking', NULL);
INSERT INTO Branches VALUES (22, 'Branch', '112-220', 'STG', 'Hurstville Branch', '225 Forest Road', 'Hurstville', 'NSW', '2220', -33.9675, 151.1024, 'Mon-Fri 9:30am - 4pm', 'Foreign exchange', NULL);
