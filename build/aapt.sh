#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class paths and
# compiles the app's resources with theirs through Debian's aapt into R classes and resources.ap_,
# then writes the test_config.properties that Robolectric reads.
# Usage: aapt.sh <project dir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1 target=$2 framework=$3
manifest=$base/src/main/AndroidManifest.xml
exploded=$target/aar-exploded
mkdir -p "$exploded" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_dirs=() packages=()
for aar in "$target"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  dir=$exploded/$name
  if [[ ! -f $dir/.done || $aar -nt $dir/.done ]]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    classes=$target/classes
    [[ $scope == test ]] && classes=$target/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [[ -f $jar ]]; then
        unzip -qo "$jar" -d "$classes" -x 'META-INF/*' || (( $? == 11 ))  # 11: nothing but META-INF
      fi
    done
    touch "$dir/.done"
  fi
  [[ $scope == test ]] && continue
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    res_dirs+=(-S "$dir/res")
  fi
  if [[ -s $dir/R.txt ]]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

apk=$target/resources.ap_
if [[ ! -f $apk || $manifest -nt $apk || -n $(find "$base/src/main/res" "$exploded" -newer "$apk" -print -quit) ]]; then
  extra=$(IFS=:; echo "${packages[*]}")
  aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res_dirs[@]}" \
    -I "$framework" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$apk"
fi

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$apk
android_merged_manifest=$manifest
android_custom_package=com.zalbeno.prm.go
EOF
