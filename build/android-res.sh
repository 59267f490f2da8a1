#!/usr/bin/env bash
# Unpacks the AAR dependencies into target/, puts their classes in target/classes, and runs
# Debian's aapt (AAPT1) once for the app and all libraries: R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
exec 9>"$T.lock"; flock 9
APK=$T/resources.ap_
if [ -f "$APK" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml $T/aar -maxdepth 1 -newer "$APK" 2>/dev/null | head -1)" ] \
   && [ -z "$(find src/main/res src/main/assets -newer "$APK" 2>/dev/null | head -1)" ]; then
  exit 0
fi
mkdir -p $T/classes $T/generated-sources/aapt
res=() extra=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
  done
  case "$aar" in
    # the old support libraries' resources repeat AndroidX's: their R comes from the same table
    */com.android.support.*|*/android.arch.*) ;;
    *) [ -d "$d/res" ] && res+=(-S "$d/res") ;;
  esac
  if [ -d "$d/res" ]; then
    # AAPT2-only syntax that AAPT1 cannot read
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
      -e 's|(<attr) format="[^"]*" (name="android:[^"]*")|\1 \2|g' \
      -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' \
      -e 's|<attr name="android:lStar"[[:space:]]*/>||g' {} +
  fi
  if [ -s "$d/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
pkgs=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/aapt -F "$APK" \
  --extra-packages "$pkgs"
