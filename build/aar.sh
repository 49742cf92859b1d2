#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack each AAR's classes into target/classes (main) or
# target/test-classes (test), then let Debian's aapt make R.java and the resource APK that
# Robolectric reads (target/test-classes/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
for scope in main test; do
  classes=$target/classes; [ $scope = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target"/aar/$scope/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" classes.jar 'libs/*.jar' 'res/*' R.txt AndroidManifest.xml -d "$dir" || [ $? = 11 ]
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x META-INF/MANIFEST.MF
    done
  done
done
# aapt v1 knows neither the <id name="x"/> shorthand nor API 31's android:lStar.
find "$target"/aar/main/*/res -path '*/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
resources=() packages=()
for dir in "$target"/aar/main/*/; do
  [ -d "$dir/res" ] && resources+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
manifest=$PWD/src/main/AndroidManifest.xml
mkdir -p "$target"/generated-sources/aapt "$target"/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M "$manifest" "${resources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target"/generated-sources/aapt -F "$target"/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.sudoku\n' \
  "$manifest" "$target/resources.ap_" > "$target"/test-classes/com/android/tools/test_config.properties
