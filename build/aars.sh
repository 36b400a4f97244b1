#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven resolved, puts their classes where
# javac and surefire look, and links the app's resources with theirs through Debian's aapt, which
# writes R for the app and for each AAR package, and target/resources.ap_ for Robolectric; then
# writes the view binding classes.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
framework=/usr/share/android-framework-res/framework-res.apk
res_dirs=()
packages=()

# unpack <list of AAR paths, ':'-joined> <classes dir>
unpack() {
  local aar dir jar
  for aar in $(tr ':' ' ' < "$1"); do
    dir=$out/aars/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? = 11 ]  # 11: no META-INF to leave out
    done
    if [ "$2" = "$out/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt1 reads no <id name="x"/> shorthand
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
      res_dirs+=(-S "$dir/res")
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
}

unpack $out/aars-main.txt $out/classes
unpack $out/aars-test.txt $out/test-classes

mkdir -p $out/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework \
  -S src/main/res "${res_dirs[@]}" -J $out/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $out/resources.ap_

# View binding classes of the fragments' layouts (layout_*.xml): a field for each view with an id,
# typed by its tag, and bind(View).
binding_dir=$out/generated-sources/r/com/evvano/lullabies2/databinding
mkdir -p $binding_dir
for layout in src/main/res/layout/layout_*.xml; do
  class=$(basename "$layout" .xml | awk -F_ '{ for (i = 1; i <= NF; i++) printf "%s", toupper(substr($i, 1, 1)) substr($i, 2) }')Binding
  awk -v class="$class" '
    match($0, /<[A-Za-z.]+/) { tag = substr($0, RSTART + 1, RLENGTH - 1) }
    match($0, /android:id="@\+id\/[A-Za-z0-9_]+"/) {
      ids[++n] = substr($0, RSTART + 17, RLENGTH - 18)
      types[n] = tag ~ /\./ ? tag : "android.widget." tag
    }
    END {
      print "package com.evvano.lullabies2.databinding;\n\npublic final class " class " {"
      for (i = 1; i <= n; i++) print "    public final " types[i] " " ids[i] ";"
      print "\n    private " class "(android.view.View root) {"
      for (i = 1; i <= n; i++) print "        " ids[i] " = root.findViewById(com.evvano.lullabies2.R.id." ids[i] ");"
      print "    }\n\n    public static " class " bind(android.view.View root) {\n        return new " class "(root);\n    }\n}"
    }' "$layout" > "$binding_dir/$class.java"
done
