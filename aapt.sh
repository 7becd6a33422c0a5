#!/usr/bin/env bash
# Run by Maven (generate-sources) after it copied the aar dependencies to target/aar: unpacks them,
# puts their classes on the classpath (androidx.test's in target/test-aar-classes, for the tests
# only), and builds R.java and target/resources.ap_ from the app's and the libraries' resources
# with Debian's aapt.
set -eu
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x
mkdir -p $T/aar-x $T/classes $T/test-aar-classes $T/generated-sources/r
res=()
packages=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  case "$(basename "$aar")" in
    monitor-*|espresso-*) unzip -qo "$d/classes.jar" -d $T/test-aar-classes; continue ;;
  esac
  unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
