#!/bin/bash
# Links every source file of ../src/main/java into target/staged-src, but those that left-out.txt names (left
# out for good: see README).
set -e
cd "$(dirname "$0")"
S=../src/main/java T=target/staged-src
rm -rf $T; mkdir -p $T
grep -v '^\s*\(#\|$\)' left-out.txt | sort -u > target/excluded.lst || true
(cd $S && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) > target/all-sources.lst
comm -23 target/all-sources.lst target/excluded.lst | while read -r f; do
  mkdir -p "$T/$(dirname "$f")"; ln -s "$PWD/$S/$f" "$T/$f"
done
