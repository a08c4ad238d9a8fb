#!/usr/bin/env bash
# Unpacks the AAR dependencies and generates R.java plus target/resources.ap_ with Debian's aapt.
# Usage: build/resources.sh <target dir>
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
cd "$target"
mkdir -p classes test-classes generated-sources/r generated-res generated-assets
for a in aars/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -q "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && (cd classes && unzip -qo "../$d/classes.jar")
done
for a in test-aars/*.aar; do
  [ -e "$a" ] || continue
  rm -rf test-aars/x; unzip -qo "$a" classes.jar -d test-aars/x; (cd test-classes && unzip -qo ../test-aars/x/classes.jar)
done
# vendor scripts from npm into generated res/raw and assets (see build/vendor.sh)
bash "$base/build/vendor.sh" "$target"
cd "$base"
res=(-S src/main/res)
[ -n "$(ls -A "$target/generated-res" 2>/dev/null)" ] && res+=(-S "$target/generated-res")
# the Play services AARs give classes only (LatLng, PolygonOptions, Status); their resources stay out
mapfile -t aar_res < <(ls -d "$target"/aars/*/res | grep -v '/com\.google\.android\.gms\.')
for d in "${aar_res[@]}"; do res+=(-S "$d"); done
assets=()
[ -d src/main/assets ] && assets+=(-A src/main/assets)
[ -n "$(ls -A "$target/generated-assets" 2>/dev/null)" ] && assets+=(-A "$target/generated-assets")
pkgs=$(for d in "${aar_res[@]}"; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d%/res}/AndroidManifest.xml" | head -1; done | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
