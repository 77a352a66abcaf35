#!/usr/bin/env bash
# Makes R classes and the binary resource package (for Robolectric) from src/main/res plus the
# res/ of every AAR on the dependency list; unpacks each AAR's classes.jar into target/classes.
set -euo pipefail
app=com.lanlevan.f4plus          # the manifest's package
extra="com.lanlevan.module:com.lanlevan.playerui:com.lanlevan.datamodule:com.lanlevan.shareui"  # more packages that get the same R
mkdir -p target/aar target/classes target/generated-sources/r target/generated-resources/com/android/tools
res=(-S src/main/res); pkgs="$extra"
IFS=':' read -ra parts <<< "$(cat target/classpath.txt)"
for f in "${parts[@]}"; do
  case "$f" in *.aar)
    d=target/aar/$(echo "${f#*/repository/}" | tr '/' '_' | sed 's/\.aar$//')
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; (cd "$d" && jar xf "$f")
      if [ -f "$d/classes.jar" ]; then (cd target/classes && jar xf "../../$d/classes.jar"); fi
    fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)";;
  esac
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ --extra-packages "${pkgs#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" "$app" \
  > target/generated-resources/com/android/tools/test_config.properties
