#!/usr/bin/env bash
# Run by Maven in generate-sources, after copy-dependencies has put every dependency under
# target/deps/<scope>: puts the classes of each AAR on the class path (target/classes, or
# target/test-classes for test scope), builds the resource package and the library R classes
# with Debian's aapt, and points Robolectric at the app's manifest and resources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aars $T/gen
mkdir -p $T/aars $T/gen $T/classes $T/test-classes/com/android/tools

res_args=() packages=()
for aar in $T/deps/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  dir=$T/aars/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ -d "$dir/res" ]; then
    # aapt knows the API 29 framework only, and not the <id name="x"/> shorthand.
    find "$dir/res" -name '*.xml' -exec sed -i -e '/<attr name="android:lStar"\/>/d' \
      -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -J $T/gen ${extra:+--extra-packages "$extra"} -F $T/resources.ap_
# The committed com.example.R keeps its ids (pinned in res/values/public.xml).
rm -f $T/gen/com/example/R.java
find $T/gen -name R.java > $T/gen/sources.txt
javac -nowarn -d $T/classes @$T/gen/sources.txt

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example
EOF
