#!/usr/bin/env bash
# Builds the project's JNI libraries (src/main/c/<name>.c -> target/native/lib<name>.so) over Debian's libtiff,
# and puts a copy of libtiff.so beside them for System.loadLibrary("tiff").
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$target/native"
cp -L "$(gcc -print-file-name=libtiff.so)" "$target/native/libtiff.so"
for c in "$base"/src/main/c/*.c; do
  [ -e "$c" ] || continue
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" "$c" -ltiff -o "$target/native/lib$name.so"
done
