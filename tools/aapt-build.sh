#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied and links res/ and assets/ with aapt into
# R.java and target/resources.ap_ (read by Robolectric). Usage: aapt-build.sh <basedir> <builddir>
set -euo pipefail
BASE="$1"; OUT="$2"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

EXP="$OUT/aars/exploded"; GEN="$OUT/generated-sources/aapt"
rm -rf "$EXP" "$GEN" "$OUT/aar-test-classes"
mkdir -p "$EXP" "$GEN" "$OUT/classes" "$OUT/aar-test-classes"
unjar() { unzip -qq -o "$1" -d "$2"; }   # a jar's contents into a class-path folder

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
# main (compile/runtime scope) AARs: classes -> target/classes, res -> aapt
for aar in "$OUT"/aars/main/*.aar; do
  [ -e "$aar" ] || continue
  n=$(basename "$aar" .aar); d="$EXP/$n"
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unjar "$d/classes.jar" "$OUT/classes"; fi
  for j in "$d"/libs/*.jar; do if [ -e "$j" ]; then unjar "$j" "$OUT/classes"; fi; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ "$p" = androidx.core ] || PKGS+=("$p")
  fi
done
# test-only AARs (e.g. androidx.test:monitor from Robolectric): classes -> target/aar-test-classes
for aar in "$OUT"/aars/all/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$OUT/aars/main/$(basename "$aar")" ] && continue
  tmp="$EXP/test-$(basename "$aar" .aar)"; mkdir -p "$tmp"; unzip -q -o "$aar" -d "$tmp"
  if [ -f "$tmp/classes.jar" ]; then unjar "$tmp/classes.jar" "$OUT/aar-test-classes"; fi
done

EXTRA=()
if [ ${#PKGS[@]} -gt 0 ]; then EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")"); fi
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$GEN" -F "$OUT/resources.ap_" "${EXTRA[@]}"
