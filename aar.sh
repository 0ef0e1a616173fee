#!/usr/bin/env bash
# Run by the build (maven-antrun-plugin, generate-sources) with the AAR paths that Maven resolved,
# joined by ':'. Maven puts no AAR on a classpath, so each one's classes go into target/classes,
# and aapt makes R for the app and each AAR from their res, and target/resources.ap_ for Robolectric.
set -euo pipefail
mkdir -p target/aar target/classes target/generated-sources/r
res=() packages=()
for aar in ${1//:/ }; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'; fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F target/resources.ap_ -J target/generated-sources/r
