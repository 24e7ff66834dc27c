#!/bin/sh
# Build step (run by the pom): unpacks each served AAR, puts its classes.jar onto the class path
# (target/classes), and compiles the app's resources with the AARs' resources into R and the
# resource apk that Robolectric loads. Usage: sh aapt.sh <target dir>
set -e
t=$1
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$t/classes" "$t/generated-sources/r"
res="-S $base/src/main/res"
pkgs=com.zennovio.uilib
for aar in "$t"/aar/*.aar; do
  x="$aar.x"
  rm -rf "$x"; mkdir -p "$x"
  (cd "$x" && jar xf "$aar")
  if [ -f "$x/classes.jar" ]; then (cd "$t/classes" && jar xf "$x/classes.jar"); fi
  if [ -d "$x/res" ] && [ -n "$(ls "$x/res")" ]; then
    res="$res -S $x/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -J "$t/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" $res \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
