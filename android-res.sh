#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) from the project basedir.
# Input : target/aars.txt  (':'-separated AAR paths, written by dependency:build-classpath)
# Output: AAR classes unpacked into target/classes (so javac, kotlinc and surefire see them),
#         R.java for the app + every library package -> target/generated-sources/r,
#         target/resources.ap_ (aapt-built resource APK) and
#         target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=(-S src/main/res) pkgs=()
[ -d src/main/assets ] && res+=(-A src/main/assets)
IFS=: read -ra aars < "$T/aars.txt" || true   # file has no trailing newline
for f in "${aars[@]}"; do
  d="$T/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && res+=(-A "$d/assets")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/classes/module-info.class" "$T/classes/META-INF/versions"
# aapt2-only syntax in newer AARs that aapt1 rejects: <id name=".."/> and re-declared formats of android: attrs
find "$T/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
# aapt1 also rejects forward references to ids declared later in the same file
find "$T/aar" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
# me.dm7.barcodescanner.zxing keeps the R.java in src/main/java (ids pinned in res/values/public.xml)
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx 'me.dm7.barcodescanner.zxing' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" ${extra:+--extra-packages "$extra"}
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=dorbevio.turizmo.rinkodara.com.turizmogidas
PROPS
