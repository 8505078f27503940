#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied to target/aars by maven-dependency-plugin): their classes go to
# target/classes (androidx.test's to target/test-classes), their res/ to aapt, which makes R for this
# app and for each library package, and the resource apk that Robolectric reads.
set -eu
cd "$(dirname "$0")/../.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=() pkgs=()
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d="$t/aar/$n"
  mkdir -p "$d"
  unzip -q -o "$a" -d "$d"
  out="$t/classes"
  case "$n" in androidx.test*) out="$t/test-classes" ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    # exit 11: the jar holds nothing but META-INF
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  case "$n" in androidx.test*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
-J "$t/generated-sources/r" -F "$t/resources.ap_"
