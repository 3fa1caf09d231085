#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the Android libraries (AARs) that Maven copied to target/aar,
# puts their classes into target/classes (Picasso and the sliding panel rewritten to androidx names),
# links the app's and the libraries' resources with Debian's aapt into R classes and target/resources.ap_,
# and writes the config that tells Robolectric where those resources are.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD t=$PWD/target
rm -rf "$t/aar-x" "$t/r"
mkdir -p "$t/aar-x" "$t/r" "$t/classes" "$t/test-classes/com/android/tools"
rules=$t/jarjar-rules.txt
cat > "$rules" <<'RULES'
rule android.support.v4.view.** androidx.core.view.@1
rule android.support.v4.widget.** androidx.core.widget.@1
rule android.support.v7.widget.RecyclerView** androidx.recyclerview.widget.RecyclerView@1
rule android.support.media.ExifInterface** androidx.exifinterface.media.ExifInterface@1
rule android.support.annotation.** androidx.annotation.@1
RULES
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  case "$d" in
    */picasso-*|*/library-3.4.0) java -jar "$t/jarjar.jar" process "$rules" "$d/classes.jar" "$d/classes-x.jar"
                                 mv "$d/classes-x.jar" "$d/classes.jar" ;;
  esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
  done
  if [ -d "$d/res" ]; then
    # aapt1 can't read the <id name="x"/> values tag
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$t/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/r" -F "$t/resources.ap_"
find "$t/r" -name R.java > "$t/r/sources.txt"
javac -nowarn -d "$t/classes" @"$t/r/sources.txt"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$top/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.application.inplaces
PROPS
