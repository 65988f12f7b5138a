#!/bin/bash
# Compiles every source file of ../src/main/java (those in the build and those still out) with the build's
# classpath and generated R, and lists the errors per file, in $OUT (default target/all-errors):
# errors.txt (in full) and per-file.txt (a count per file). Run after one build of the app (`mvn -pl app -am
# install -DskipTests`), which makes R, the classpath and the Kotlin compiler.
# Kotlin: every .kt file but those of left-out.txt, with all Java sources visible. Java: every .java file, against the build's Kotlin classes.
cd "$(dirname "$0")"
OUT=${OUT:-target/all-errors}; rm -rf "$OUT"; mkdir -p "$OUT"
[ -s target/classpath.txt ] && [ target/classpath.txt -nt pom.xml ] && [ target/classpath.txt -nt ../android-libs/pom.xml ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >/dev/null
M=${MAVEN_REPO:-$HOME/.m2/repository}
KC=$(for a in org/jetbrains/kotlin/kotlin-compiler-embeddable/2.2.10 org/jetbrains/kotlin/kotlin-stdlib/2.2.10 \
  org/jetbrains/kotlin/kotlin-script-runtime/2.2.10 org/jetbrains/kotlin/kotlin-daemon-embeddable/2.2.10 \
  org/jetbrains/intellij/deps/trove4j/1.0.20200330 org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0 \
  org/jetbrains/annotations/13.0; do
  ls $M/$a/*.jar | grep -v sources | head -1; done | paste -sd:)
CP=$(cat target/classpath.txt):$PWD/../stubs/target/classes
java -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn -Xnullability-annotations=@android.annotation:warn -cp "$CP" \
  -d "$OUT/kotlin-out" $(cd ../src/main/java && find . -name '*.kt' | sed 's#^\./##' | grep -vxFf <(grep -v '^#' ../../../app/left-out.txt) | sed 's#^#../src/main/java/#') \
  target/generated-sources/r -Xjava-source-roots=../src/main/java > "$OUT/kotlin.log" 2>&1
grep -E '\.kt:[0-9]+:[0-9]+: error:' "$OUT/kotlin.log" | sed -E "s#^$(cd ..; pwd)/##" > "$OUT/kotlin.txt"
find ../src/main/java -name '*.java' > "$OUT/java-files.lst"
find target/generated-sources/r -name '*.java' >> "$OUT/java-files.lst"
javac -J-Xmx4g -nowarn -Xlint:none -proc:none -implicit:none -encoding UTF-8 -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW \
  -sourcepath '' -cp "$CP:$(cd "$OUT" && pwd)/kotlin-out:$PWD/target/classes" -d "$OUT/java-out" @"$OUT/java-files.lst" > "$OUT/java.log" 2>&1
grep -E '^\.\./src/main/java/.*: error:' "$OUT/java.log" | sed 's#^\.\./##' > "$OUT/java.txt"
cat "$OUT/kotlin.txt" "$OUT/java.txt" > "$OUT/errors.txt"
sed -E 's#^src/main/java/##; s#:[0-9]+(:[0-9]+)?: error:.*##' "$OUT/errors.txt" | sort | uniq -c | sort -rn > "$OUT/per-file.txt"
echo "files with errors: $(wc -l < "$OUT/per-file.txt"); errors: $(wc -l < "$OUT/errors.txt") ($OUT/errors.txt, $OUT/per-file.txt)"
