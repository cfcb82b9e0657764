#!/usr/bin/env bash
# The Android build step of pom.xml (from shared/android-build). Runs in Maven's generate-sources phase (see pom.xml), after maven-dependency-plugin
# copied the AARs to target/aars/main (compile+runtime scope) and target/aars/all (+test).
#  1. unpacks each AAR; classes.jar (+ libs/*.jar) of main AARs -> target/classes,
#     of test-only AARs -> target/test-classes  (so Maven's classpaths see them)
#  2. aapt (v1) links app res + all AAR res against framework-res.apk into
#     target/resources.ap_ and writes R.java for the app and every AAR package
#     (--extra-packages) into target/generated-sources/aapt
#  3. writes com/android/tools/test_config.properties for Robolectric (4.18.1 reads only
#     android_merged_manifest, android_resource_apk, android_custom_package).
# usage: android-prep.sh BASEDIR MANIFEST APP_RES_DIR [PKGS_WITH_COMMITTED_R (colon-separated)]
set -euo pipefail
BASE=$(cd "$1" && pwd); MANIFEST=$(realpath "$2"); APPRES=$(realpath "$3"); SKIP_R=${4:-}
T=$BASE/target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "android-prep: needs Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
STAMP=$T/android-prep.stamp
if [ -f "$STAMP" ] && [ -z "$(find "$BASE/pom.xml" "$MANIFEST" "$APPRES" "$T/aars" "$0" -newer "$STAMP" -print -quit)" ] \
   && [ -f "$T/resources.ap_" ] && [ -d "$T/classes/androidx" ]; then
  exit 0   # inputs unchanged since last run
fi
X=$T/aar-x
rm -rf "$X" "$T/generated-sources/aapt"; mkdir -p "$X/main" "$X/test" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"
shopt -s nullglob
for aar in "$T"/aars/main/*.aar; do n=$(basename "$aar" .aar); unzip -q -o "$aar" -d "$X/main/$n"; done
for aar in "$T"/aars/all/*.aar; do n=$(basename "$aar" .aar); [ -d "$X/main/$n" ] || unzip -q -o "$aar" -d "$X/test/$n"; done
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for d in "$X/$scope"/*; do
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
    done
  done
  rm -rf "$dest/META-INF/versions" "$dest/module-info.class" "$dest/META-INF/MANIFEST.MF"
done
# --- resources ---
# AAR res is written for aapt2; Debian's aapt v1 (API 29 framework) needs a few rewrites:
fix_res() {
  find "$1" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:(lStar)"[[:space:]]*/>#<attr name="android_\1" format="float"/>#g'
}
for d in "$X"/main/*/res "$X"/test/*/res; do fix_res "$d"; done
RES_ARGS=(-S "$APPRES"); PKGS=()
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
for d in "$X"/main/* "$X"/test/*; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vxF -f <(tr ':' '\n' <<<"$SKIP_R") | paste -sd: || true)
# aapt v1 knows the API 29 framework only: give it the manifest without the newer attributes
# (Robolectric reads the full manifest).
mkdir -p "$T/aapt-manifest"; sed -E 's#android:(localeConfig|dataExtractionRules)="[^"]*"##' "$MANIFEST" > "$T/aapt-manifest/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M "$T/aapt-manifest/AndroidManifest.xml" -I "$FRAMEWORK" "${RES_ARGS[@]}" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_" \
  ${EXTRA:+--extra-packages "$EXTRA"}
# R classes that are committed in src/ must not be compiled twice
for p in $(tr ':' ' ' <<<"$SKIP_R"); do rm -f "$T/generated-sources/aapt/${p//.//}/R.java"; done
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
touch "$STAMP"
