# Run by Maven in generate-sources: AAR classes -> target/classes, R.java + resource apk (with assets)
# via aapt, and Robolectric's test_config.properties.  Needs Debian's aapt and android-framework-res.
set -euo pipefail
cd "$(dirname "$0")"
t=target; gen=$t/generated-sources/r; cfg=$t/test-classes/com/android/tools
rm -rf "$gen" && mkdir -p "$gen" "$t/classes" "$cfg"
res=(-S src/main/res); pkgs=()
for aar in $(find $t/aar -name '*.aar' | sort); do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  # packages whose R class the library's code uses: aapt writes an R.java for each
  pkgs+=($(unzip -p "$d/classes.jar" | grep -aoE '([a-z][a-z0-9_]*/)+R\$' | grep -v '^android/R' | sed 's,/R\$$,,; s,/,.,g' || true))
done
pkg=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | cut -d'"' -f2)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$pkg" | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$extra" -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" "$pkg" > $cfg/test_config.properties
