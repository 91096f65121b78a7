#!/usr/bin/env bash
# Puts the AARs that Maven copied to $1/aars on the class path ($1/classes) and runs Debian's aapt
# over the app's res and theirs, with the app's assets: R.java for the app and every AAR package, and the resource apk
# that Robolectric loads ($1/resources.ap_, named in src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
res=() pkgs=()
for aar in "$out"/aars/*.aar; do
  dir="$out/aar/$(basename "$aar" .aar)"
  mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out/classes" && jar xf "$j")
  done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
rm -rf "$out/classes/META-INF"
# The app's font, fonts/IRANSans.ttf, is a copy of the machine's DejaVu Sans under that name.
rm -rf "$out/assets" && cp -r "$root/src/main/assets" "$out/assets" && mkdir -p "$out/assets/fonts"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$out/assets/fonts/IRANSans.ttf"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -A "$out/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$out/generated-sources/r" -F "$out/resources.ap_"
