#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after dependency:copy-dependencies has put
# the AARs in target/aar/main (compile scope) and target/aar/test (test scope).
#  1. unzips each AAR beside itself; its classes.jar (+ libs/*.jar) go into target/classes
#     (main AARs) or target/test-classes (test AARs, e.g. androidx.test:monitor)
#  2. aapt compiles src/main/res + every main AAR's res into target/resources.ap_ and writes
#     R.java for the app package and for every AAR package into target/generated-sources/aapt
#  3. writes target/test-classes/com/android/tools/test_config.properties, which makes
#     Robolectric load that APK (binary resources) and the manifest
set -euo pipefail
shopt -s nullglob
base=$1 target=$2
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
  echo "android-prep.sh: run 'apt-get install -y aapt android-framework-res' first" >&2; exit 1
fi

unpack() {  # $1 = x.aar, $2 = directory that receives its classes; AAR goes to ${1%.aar}/
  rm -rf "${1%.aar}"; mkdir -p "${1%.aar}"; unzip -qo "$1" -d "${1%.aar}"
  for j in "${1%.aar}"/classes.jar "${1%.aar}"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
}
res=(-S "$base/src/main/res") pkgs=()
for aar in "$target"/aar/main/*.aar; do
  unpack "$aar" "$target/classes"
  d=${aar%.aar}
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in "$target"/aar/test/*.aar; do
  unpack "$aar" "$target/test-classes"
done

assets=(); if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -I "$fw" \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -J "$target/generated-sources/aapt" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$base/src/main/AndroidManifest.xml" "$target/resources.ap_" \
  > "$target/test-classes/com/android/tools/test_config.properties"
