#!/bin/sh
# Builds the locator databases from the SQL beside this file with the sqlite3 CLI (apt-get install -y sqlite3 zip):
#   the app's shipped copies -> src/main/assets/{atms,branches,suburbs,locator}.db
#   the stand-in download server's newer copies (with the *-update.sql rows), zipped as the app fetches them
#     -> download/{atms,branches,suburbs}_zip.db
# Run from anywhere: sh stubs/server/data/locator-db/build.sh
set -e
here=$(cd "$(dirname "$0")" && pwd)
assets="$here/../../../../src/main/assets"
work=$(mktemp -d)
mkdir -p "$here/download" "$assets"
for db in atms branches suburbs locator; do
    rm -f "$assets/$db.db"
    sqlite3 "$assets/$db.db" < "$here/$db.sql"
done
for db in atms branches suburbs; do
    cat "$here/$db.sql" "$here/$db-update.sql" | sqlite3 "$work/$db.db"
    rm -f "$here/download/${db}_zip.db"
    zip -q -X -j "$here/download/${db}_zip.db" "$work/$db.db"
done
rm -rf "$work"
