#!/usr/bin/env bash
# Called by exec-maven-plugin at generate-sources.
#  1) extracts classes.jar (+ libs/*.jar) of every unpacked AAR into target/classes (compile + test class path)
#  2) runs Debian's aapt: R.java for the app and every library package + binary resource apk
#  3) writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
#  0) first stages the app's sources: src/main/java less the files listed in build-excludes.txt
set -euo pipefail
BASE=$1; T=$2; PKG=$3
rm -rf "$T/app-src"; mkdir -p "$T/app-src"
(cd "$BASE/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort) \
  | grep -vxF -f <(sed -e 's/[[:space:]]*#.*//' -e '/^$/d' "$BASE/build-excludes.txt") \
  | (cd "$BASE/src/main/java" && xargs cp --parents -t "$T/app-src")
AARS=$T/aars
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$T/classes" "$T/generated-sources/r"
# unzip the AARs that maven-dependency-plugin copied (stripVersion) into target/aar-files/{main,test}
for kind in main test; do
  out=$T/aars; [ $kind = test ] && out=$T/aars-test
  rm -rf "$out"; mkdir -p "$out"
  for a in "$T/aar-files/$kind"/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar); mkdir -p "$out/$n"; unzip -qo "$a" -d "$out/$n"
  done
done
# aapt 1 (Debian 10.0.0) quirks in AAR values: the <id name=".."/> shorthand, and format= on android: attrs inside declare-styleable
find "$T/aars" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:([^"]+)"#<attr name="android:\1"#g' \
  -e 's#<attr name="android:([^"]+)" format="[^"]*"#<attr name="android:\1"#g' {} +
# aapt 1 does not see forward references (@id/x before its @+id/x) inside library layouts: declare every @+id up front
mkdir -p "$T/aapt-ids/res/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$T/aars"/*/res "$BASE/src/main/res" 2>/dev/null | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$T/aapt-ids/res/values/aapt_ids.xml"
RES=(-S "$BASE/src/main/res" -S "$T/aapt-ids/res")
PKGS=()
for d in "$AARS"/*/; do
  d=${d%/}
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
# assets: src/main/assets plus db/quran.zip (the file QuranDatabase, built from src/main/db/quran.sql)
rm -rf "$T/assets"; mkdir -p "$T/assets/db"; cp -r "$BASE/src/main/assets/." "$T/assets/"
python3 - "$BASE/src/main/db/quran.sql" "$T/assets/db" <<'PY'
import sqlite3, sys, zipfile, os
db = os.path.join(sys.argv[2], "QuranDatabase")
if os.path.exists(db): os.remove(db)
con = sqlite3.connect(db); con.executescript(open(sys.argv[1], encoding="utf-8").read()); con.commit(); con.close()
with zipfile.ZipFile(os.path.join(sys.argv[2], "quran.zip"), "w", zipfile.ZIP_DEFLATED) as z: z.write(db, "QuranDatabase")
os.remove(db)
PY
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" "${RES[@]}" -A "$T/assets" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$EXTRA"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
P
echo "android-prepare: ${#RES[@]} res args, packages: $EXTRA"
