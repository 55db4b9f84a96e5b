#!/bin/bash
# Run by the build (pom.xml, generate-sources) in target/: unpacks the AARs that
# dependency:copy-dependencies left in aars/<scope>/, puts their classes on the class path
# (compile scope in classes/, test scope in test-libs/), runs aapt over the app's and the
# AARs' resources for the R classes and resources.ap_, and tells Robolectric where they are.
set -e
basedir=$1
rm -rf aar generated-sources/r test-libs
mkdir -p aar classes test-classes/com/android/tools generated-sources/r
res=
packages=
for a in aars/*/*.aar; do
  scope=$(basename "$(dirname "$a")")
  d=aar/$scope/$(basename "$a" .aar)
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  out=$PWD/classes
  [ "$scope" = test ] && out=$PWD/test-libs
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  [ "$scope" = test ] && continue
  [ -d "$d/res" ] && res="$res -S $d/res"
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M "$basedir/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$basedir/src/main/res" $res \
  --extra-packages "${packages#:}" -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=cyrator.applessonsdrawingdragons\n' \
  "$basedir/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
