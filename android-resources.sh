#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied into
# target/aars/<scope>, puts their classes on the class paths (compile scope in target/classes,
# test scope in target/test-classes), then runs Debian's aapt on the app's resources and those of
# the AARs, which writes R and the resource apk that Robolectric reads.
set -e
target=$1
base=$2
res=()
pkgs=()
for aar in "$target"/aars/*/*.aar; do
	scope=$(basename "$(dirname "$aar")")
	dir=${aar%.aar}
	rm -rf "$dir"
	mkdir -p "$dir"
	(cd "$dir" && jar xf "$aar")
	out="$target/classes"
	[ "$scope" = test ] && out="$target/test-classes"
	mkdir -p "$out"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && (cd "$out" && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF)
	done
	[ "$scope" = test ] && continue
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r" "$target/tmp"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
	-I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
	-J "$target/generated-sources/r" -F "$target/resources.ap_"
