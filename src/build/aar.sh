#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project root, right after
# maven-dependency-plugin copied this build's AARs to target/aar/main (compile+runtime) and target/aar/test.
# 1. unzip every AAR to target/aar/<scope>/<name>/ and its classes.jar (+ libs/*.jar) into
#    target/classes or target/test-classes, where kotlinc, javac and surefire find them;
# 2. aapt (v1): compile src/main/res and every AAR's res/ against framework-res.apk (API 29) into
#    target/resources.ap_ (for Robolectric) and write R.java for the app and for every AAR package.
set -euo pipefail; shopt -s nullglob
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=target
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  sum=$(for f in $T/aar/$scope/*.aar; do cksum "$f"; done)
  if [ -n "$sum" ] && [ "$sum" != "$(cat $T/aar/$scope.sum 2>/dev/null)" ]; then  # AAR set changed: redo
    rm -rf "$out" $T/aar/$scope/*/; mkdir -p "$out"
    for aar in $T/aar/$scope/*.aar; do
      d=${aar%.aar}; unzip -qo "$aar" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$out"; done
      # aapt v1 knows neither <id name=".."/>, nor a format on a reused android: attr,
      # nor an @id/ in a layout that comes before the @+id/: rewrite those
      [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      [ -d "$d/res" ] && find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    done
    echo "$sum" > $T/aar/$scope.sum
  fi
  rm -f $T/aar/$scope/*.aar  # so that the next copy-dependencies brings exactly the AARs of that build
done

# aapt again only when the app's resources, assets, manifest or the AAR set changed
A=src/main/assets; [ -d $A ] || A=
[ -e $T/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml $A $T/aar/main.sum -newer $T/resources.ap_)" ] && exit 0
res=(-S src/main/res ${A:+-A $A}); pkgs=()
for d in $T/aar/main/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FRAMEWORK" \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# drop the javadoc that aapt writes (each R.java shrinks from ~2 MB to ~0.4 MB)
find $T/generated-sources/r -name R.java -exec sed -i '/\/\*\*/,/\*\//d' {} +
