#!/usr/bin/env bash
# Puts the AARs' classes on the class path and links the app's resources with theirs (Debian aapt).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target; gen=$out/generated-sources/r
mkdir -p $out/classes $gen $out/aar
res=(-S src/main/res); pkgs=()
for aar in $out/aars/*.aar; do
  dir=$out/aar/$(basename "$aar" .aar)
  rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out/classes
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res") \
    && pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages $extra} "${res[@]}" \
  -M src/main/AndroidManifest.xml -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $gen -F $out/resources.ap_
