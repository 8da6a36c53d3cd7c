// Stand-in for Forge's config spec (Forge is not rebuilt here), backed by NightConfig as Forge's is:
// values with defaults, ranges and comments, read from and saved to the file the host opens.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Builder records each value's path from the pushes, its default, its check and the pending
 * comment. setConfig restores each missing or invalid value, writes comments and saves. reload
 * copies each valid value from the file unless its text equals the last save.
 */
public class ForgeConfigSpec {

    private final List<ConfigValue<?>> values = new ArrayList<>();

    private CommentedFileConfig config;

    private String savedText;

    /**
     * Host side: takes the opened file, puts back each value that is missing or invalid, writes the
     * comments, and saves.
     */
    public void setConfig(CommentedFileConfig config) {
        this.config = config;

        for (ConfigValue<?> value : values) {
            if (!value.validator.test(config.get(value.path))) {
                config.set(value.path, value.defaultValue);
            }

            config.setComment(value.path, value.comment);
        }

        save();
    }

    /**
     * Host side, on each change of the file: takes each valid value of a text that this spec did not
     * save itself.
     */
    public synchronized void reload() {
        String text = readFile();

        if (text.equals(savedText)) {
            return;
        }

        CommentedConfig edited = TomlFormat.instance().createParser().parse(text);

        for (ConfigValue<?> value : values) {
            if (value.validator.test(edited.get(value.path))) {
                config.set(value.path, edited.get(value.path));
            }
        }
    }

    public synchronized void save() {
        config.save();
        savedText = readFile();
    }

    private String readFile() {
        try {
            return Files.readString(config.getNioPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {

        private final ForgeConfigSpec spec = new ForgeConfigSpec();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String path) {
            currentPath.add(path);
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return new BooleanValue(this, path, defaultValue);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return new IntValue(this, path, defaultValue, min, max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return new DoubleValue(this, path, defaultValue, min, max);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(
                String path,
                List<? extends T> defaultValue,
                Predicate<Object> elementValidator
        ) {
            return new ConfigValue<>(
                    this,
                    path,
                    defaultValue,
                    value -> value instanceof List<?> list && list.stream().allMatch(elementValidator)
            );
        }

        public ForgeConfigSpec build() {
            return spec;
        }
    }

    public static class ConfigValue<T> {

        private final ForgeConfigSpec spec;
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private final String comment;

        ConfigValue(Builder builder, String name, T defaultValue, Predicate<Object> validator) {
            this.spec = builder.spec;
            this.path = new ArrayList<>(builder.currentPath);
            this.path.add(name);
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.comment = builder.comment;

            builder.comment = null;
            spec.values.add(this);
        }

        public T get() {
            return spec.config.get(path);
        }

        public void set(T value) {
            spec.config.set(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {

        BooleanValue(Builder builder, String name, boolean defaultValue) {
            super(builder, name, defaultValue, value -> value instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {

        IntValue(Builder builder, String name, int defaultValue, int min, int max) {
            super(builder, name, defaultValue, value -> value instanceof Integer number && number >= min && number <= max);
        }
    }

    /**
     * A whole number typed into the file counts as a double too.
     */
    public static class DoubleValue extends ConfigValue<Double> {

        DoubleValue(Builder builder, String name, double defaultValue, double min, double max) {
            super(builder, name, defaultValue, value -> value instanceof Number number
                    && number.doubleValue() >= min && number.doubleValue() <= max);
        }

        @Override
        public Double get() {
            return super.spec.config.<Number>get(super.path).doubleValue();
        }
    }
}
