#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) in the project root, after maven-dependency-plugin
# copied the AARs to target/aar-files/{main,test}: unpacks their classes, runs aapt, writes the
# R classes and com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
shopt -s nullglob
T=$1 PKG=$2
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

explode() { # <dir of .aar files> <aar dir> <classes dir>
  mkdir -p "$3"
  for aar in "$1"/*.aar; do
    d=$2/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$3"
    done
  done
  rm -f "$3/META-INF/MANIFEST.MF"
}
explode "$T/aar-files/main" "$T/aar" "$T/classes"
explode "$T/aar-files/test" "$T/aar-test" "$T/test-classes"

# aapt (v1) predates some aapt2-only syntax of newer AARs: rewrite it in the exploded copies
compat() { # <res dir>
  local d v macros
  for d in "$1"/*-v[0-9]*; do # framework-res.apk is API 29: drop resources for newer platforms
    if [ "${d##*-v}" -gt 29 ]; then rm -rf "$d"; fi
  done
  v=("$1"/values*/*.xml)
  [ ${#v[@]} -gt 0 ] || return 0
  macros=$(sed -n 's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\b|\2|g#p' "${v[@]}")
  if [ -n "$macros" ]; then # material >= 1.8: expand <macro> (always "?attr/x") where it is used
    { grep -rlZ '@macro/' "$1" || :; } | xargs -0 -r sed -i -e "$macros"
    sed -i '/<macro name=/d' "${v[@]}"
  fi
  sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' \
    -e 's#<dimen name="\([^"]*\)">\([^<]*%\)</dimen>#<item name="\1" type="dimen">\2</item>#g' "${v[@]}"
  { grep -rlZ '"@id/' "$1" || :; } | xargs -0 -r sed -i 's#"@id/#"@+id/#g' # aapt2 allows forward @id refs
}
res=()
for r in "$T"/aar/*/res; do compat "$r"; res+=(-S "$r"); done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" --output-text-symbols "$T"

# R of each library package, as AGP makes it: the symbols its AAR's R.txt names, with the app's
# final ids from target/R.txt (aapt --extra-packages would copy all symbols into every package)
for d in "$T"/aar/*; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  mkdir -p "$T/generated-sources/r/${pkg//.//}"
  awk -v pkg="$pkg" '
    NR == FNR { v[$2 " " $3] = $0; next }
    !(($2 " " $3) in v) { miss++; next }
    !seen[$2 " " $3]++ {
      val = v[$2 " " $3]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", val)
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " val ";\n"
    }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (c in body) printf "  public static final class %s {\n%s  }\n", c, body[c]
      print "}"
      if (miss) printf "%s: %d symbols of R.txt are not in the app (dropped resources)\n", pkg, miss > "/dev/stderr"
    }' "$T/R.txt" "$d/R.txt" > "$T/generated-sources/r/${pkg//.//}/R.java"
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
