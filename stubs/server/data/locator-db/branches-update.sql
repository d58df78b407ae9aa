-- the stand-in download server's newer branches.db: branches.sql and this row
INSERT INTO Branches VALUES (5, 'Branch', '112-150', 'STG', 'Parramatta Branch', '135 Church Street', 'Parramatta', 'NSW', '2150', -33.8148, 151.0034, 'Mon-Fri 9:30am - 4pm', 'Business banking', NULL);
