#!/usr/bin/env bash
# Puts the AARs' classes on the class path and packs the app's resources with Debian's aapt
# into the resource APK that Robolectric loads. Run by Maven in generate-sources.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/aar-unpacked" "$T/generated-sources/r"
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$T/classes" 2>/dev/null
  # aapt reads <item type="id"> only, and Debian's framework has no android:lStar
  [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e '/<attr name="android:lStar"/d' -e 's#android:lStar="[^"]*"##g' {} +
  touch "$dir/.done"
done

# Resources: the app's own first, then each AAR's. aapt writes R only for packages that hold none.
args=(-S src/main/res); pkgs=()
for dir in "$T"/aar-unpacked/*/; do
  [ -d "$dir/res" ] || continue
  # the support library 28 resources are the same as androidx's: its R gets them from there
  case "$dir" in *-28.0.0/) ;; *) args+=(-S "$dir/res") ;; esac
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# project packages whose code names an R of their own that the sources don't hold
pkgs+=(com.netease.ntunisdk.piclib com.netease.ntunisdk.piclib.camera com.netease.ntunisdk.ccmomentsdk)
rm -rf "$T/r-all"; mkdir -p "$T/r-all" src/main/assets
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" -J "$T/r-all" --extra-packages "$extra"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
(cd "$T/r-all" && find . -name R.java) | while read -r r; do
  d=$(dirname "$r")
  [ -e "src/main/java/$r" ] || [ -e "stubs/$r" ] || { mkdir -p "$T/generated-sources/r/$d"; cp "$T/r-all/$r" "$T/generated-sources/r/$d/"; }
done
python3 build/check_ids.py "$T/r-all/com/netease/dwrg/R.java" $(find src/main/java -name R.java)

# Robolectric reads the packed resources through this file.
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.netease.dwrg
PROPS
