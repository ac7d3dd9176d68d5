#!/usr/bin/env bash
# Android resource step of the Maven build; exec-maven-plugin runs it in generate-sources.
#   $1 = ${project.build.directory}   $2 = src/main/AndroidManifest.xml
#   $3 = framework resources for aapt2 -I (Debian's framework-res.apk, or an android-all jar)
# Inputs written by maven-dependency-plugin:build-classpath (phase initialize):
#   target/android/aars-main.txt  AARs of compile+runtime scope, ':'-separated, in Maven's resolution order
#   target/android/aars-all.txt   the same including test scope
# Outputs:
#   target/classes/...                          classes of every main AAR (classes.jar + libs/*.jar)
#   target/android/test-aar-classes/...         classes of test-only AARs (androidx.test:monitor, ...)
#   target/generated-sources/r/**/R.java        R for the app package and for every AAR package whose
#                                               bytecode uses an R class (all with the same final ids)
#   target/android/resources.ap_                resource APK (AndroidManifest, resources.arsc, res/, assets/)
#   target/generated-test-resources/android/com/android/tools/test_config.properties  (read by Robolectric)
set -euo pipefail

OUT=$(realpath -m "$1")
MANIFEST=$(realpath "$2")
FRAMEWORK=$3
BASE=$(dirname "$MANIFEST")            # src/main
AND=$OUT/android
AARS=$AND/aars
GEN=$OUT/generated-sources/r
APK=$AND/resources.ap_
CFG_DIR=$OUT/generated-test-resources/android/com/android/tools

command -v aapt2 >/dev/null || { echo "aapt2 not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

# perl (perl-base only, no modules): args = all xml files of one res dir
EXPAND_MACROS='
  my (%m, %text);
  for my $f (@ARGV) { local $/; open(my $h, "<", $f) or die "$f: $!"; $text{$f} = <$h>; close $h; }
  for my $f (grep { m{/values[^/]*/[^/]+[.]xml$} } @ARGV) {
    while ($text{$f} =~ m{<macro name="([^"]+)">(.*?)</macro>}gs) { $m{$1} = $2; }
    $text{$f} =~ s{[ \t]*<macro name="[^"]+">.*?</macro>\n?}{}gs;
  }
  for (1..5) { for my $k (keys %m) { $m{$k} =~ s{\@macro/([\w.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge; } }
  for my $f (@ARGV) {
    $text{$f} =~ s{\@macro/([\w.]+)}{exists $m{$1} ? $m{$1} : die "unknown macro $1 in $f"}ge;
    open(my $h, ">", $f) or die "$f: $!"; print $h $text{$f}; close $h;
  }
  print STDERR scalar(keys %m), " macros expanded\n";
'

split() { tr ':' '\n' < "$1" | sed '/^$/d'; }

# Skip the work when nothing changed since the last run (incremental `mvn test`).
STAMP_NEW=$( { cat "$AND/aars-main.txt" "$AND/aars-all.txt" "$0"; echo "$FRAMEWORK";
               find "$BASE/res" "$BASE/assets" "$MANIFEST" -type f -printf '%p %s %T@\n' 2>/dev/null | sort; } | sha1sum | cut -d' ' -f1)
if [ -f "$AND/stamp" ] && [ "$(cat "$AND/stamp")" = "$STAMP_NEW" ] && [ -f "$APK" ] && [ -d "$GEN" ] \
   && [ -f "$CFG_DIR/test_config.properties" ] && [ -f "$OUT/classes/.aar-classes" ]; then
  echo "android-prepare: up to date"
  exit 0
fi

rm -rf "$AARS" "$GEN" "$AND/test-aar-classes" "$APK"

mkdir -p "$AARS" "$GEN" "$OUT/classes" "$AND/test-aar-classes" "$CFG_DIR"

mapfile -t MAIN < <(split "$AND/aars-main.txt")
mapfile -t ALL < <(split "$AND/aars-all.txt")

is_main() { local a; for a in "${MAIN[@]}"; do [ "$a" = "$1" ] && return 0; done; return 1; }

RES_ZIPS=()
PKGS=()
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
COMPILED=$AND/compiled-res
mkdir -p "$COMPILED"

for aar in "${ALL[@]}"; do
  name=$(basename "$aar" .aar)
  dir=$AARS/$name
  mkdir -p "$dir"
  unzip -qq -o "$aar" -d "$dir" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true
  if is_main "$aar"; then dest=$OUT/classes; else dest=$AND/test-aar-classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qq -o "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF' '*module-info.class' 'META-INF/versions/*' 2>/dev/null || true
  done
  is_main "$aar" || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt2 (build-tools 29) predates <macro> resources (material >= 1.9 uses them): expand them
    if grep -qs '<macro ' "$dir"/res/values*/*.xml; then
      find "$dir/res" -name '*.xml' -print0 | xargs -0 perl -e "$EXPAND_MACROS"
    fi
    # aapt2 compile once per AAR version (kept across runs unless `mvn clean`)
    [ -f "$COMPILED/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$COMPILED/$name.zip"
    RES_ZIPS=("$COMPILED/$name.zip" "${RES_ZIPS[@]}")   # reversed: later -R overrides earlier
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then PKGS+=("$pkg"); fi
done
touch "$OUT/classes/.aar-classes"

rm -f "$COMPILED/app.zip"
aapt2 compile --dir "$BASE/res" -o "$COMPILED/app.zip"

# R classes are generated only for the library packages whose bytecode references an R class
# (every aapt2 --extra-packages R.java holds ALL resource ids: ~2 MB of source each).
REFERENCED=$(for aar in "${MAIN[@]}"; do
    d=$AARS/$(basename "$aar" .aar); [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" '*.class' 2>/dev/null
  done | grep -aoE '[A-Za-z0-9_/]+/R\$[a-z]+' | sed 's|/R\$.*||; s|/|.|g' | sort -u)
EXTRA=$(comm -12 <(printf '%s\n' "${PKGS[@]}" | sort -u) <(echo "$REFERENCED") | paste -sd: -)
LINK_ARGS=()
for z in "${RES_ZIPS[@]}"; do LINK_ARGS+=(-R "$z"); done
[ -d "$BASE/assets" ] && LINK_ARGS+=(-A "$BASE/assets")

set -x
aapt2 link -I "$FRAMEWORK" --manifest "$MANIFEST" --auto-add-overlay \
  "${LINK_ARGS[@]}" -R "$COMPILED/app.zip" \
  --java "$GEN" --extra-packages "$EXTRA" \
  -o "$APK"
set +x
# drop aapt2's javadoc from R.java (halves what kotlinc and javac have to parse)
find "$GEN" -name R.java -print0 | xargs -0 perl -0pi -e 's#[ \t]*/[*][*].*?[*]/\n?##gs'

cat > "$CFG_DIR/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF

echo "$STAMP_NEW" > "$AND/stamp"
echo "android-prepare: $(echo "${PKGS[@]}" | wc -w) library packages, R.java files: $(find "$GEN" -name R.java | wc -l)"
