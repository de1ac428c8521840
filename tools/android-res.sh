#!/bin/bash
# Android build step for Maven (run from the project dir in generate-sources, after
# dependency:copy-dependencies has copied every AAR to target/aars/):
#  1. unpack each AAR, put its classes.jar (and libs/*.jar) into target/classes;
#  2. merge app + AAR resources with aapt v1 into target/resources.ap_ and write
#     R.java (into target/generated-sources/r) for the app package and for each
#     library package whose R is read by library classes or named in src/main/java;
#  3. point Robolectric at the resources apk (com/android/tools/test_config.properties).
set -euo pipefail
T=$PWD/target
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=(-S src/main/res)
[ -d src/main/assets ] && RES+=(-A src/main/assets)
ALL_PKGS=()
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$T/classes"
    unzip -p "$j" | grep -aoE '[A-Za-z0-9_/]+/R\$' >> "$T/aar/r-refs.txt" || true
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ] && RES+=(-A "$d/assets")
  ALL_PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
PKGS=()
for p in $(printf '%s\n' "${ALL_PKGS[@]}" | sort -u); do
  [ "$p" = "$APP_PKG" ] && continue
  if grep -qxF "${p//.//}/R\$" "$T/aar/r-refs.txt" || grep -rqF "$p.R" src/main/java; then PKGS+=("$p"); fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -F "$T/resources.ap_"
echo "android_resource_apk=$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
