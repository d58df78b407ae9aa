-- the stand-in download server's newer atms.db: atms.sql and this row
INSERT INTO Atms VALUES (5, 'STG', 'Town Hall ATM', '483 George Street', 'Sydney', 'NSW', '2000', -33.8732, 151.2069, 'N', 'Y', 'N', 'Y', 'N', '24 hours', 'Withdrawals', 0);
