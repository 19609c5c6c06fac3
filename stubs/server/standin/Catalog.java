// The small data set of the stand-in server: a few movies and shows with seasons and episodes,
// the people who made them, their videos and subtitles. Everything the server answers is picked
// from here by the request.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Catalog {

    static final class Title {
        final String id;
        final String title;
        final int year;
        final List<String> genres;
        final double rating;
        final int runtime;
        final boolean show;
        final boolean requested;
        final int hdId;
        final List<Season> seasons = new ArrayList<>();
        Title parent;
        int season;
        int episode;

        Title(String id, String title, int year, String genres, double rating, int runtime, boolean show, boolean requested, int hdId) {
            this.id = id;
            this.title = title;
            this.year = year;
            this.genres = Arrays.asList(genres.split(","));
            this.rating = rating;
            this.runtime = runtime;
            this.show = show;
            this.requested = requested;
            this.hdId = hdId;
        }
    }

    static final class Season {
        final int number;
        final List<Title> episodes = new ArrayList<>();

        Season(int number) {
            this.number = number;
        }
    }

    static final class Credit {
        final String person;
        final String title;
        final String category;
        final String character;

        Credit(String person, String title, String category, String character) {
            this.person = person;
            this.title = title;
            this.category = category;
            this.character = character;
        }
    }

    static final class Person {
        final String id;
        final String name;
        final String birthDate;
        final String birthPlace;
        final int height;
        final String bio;
        final String award;

        Person(String id, String name, String birthDate, String birthPlace, int height, String bio, String award) {
            this.id = id;
            this.name = name;
            this.birthDate = birthDate;
            this.birthPlace = birthPlace;
            this.height = height;
            this.bio = bio;
            this.award = award;
        }
    }

    static final class Subtitle {
        final String id;
        final String title;
        final String language;
        final String fileName;
        final String charset;
        final String text;

        Subtitle(String id, String title, String language, String fileName, String charset, String text) {
            this.id = id;
            this.title = title;
            this.language = language;
            this.fileName = fileName;
            this.charset = charset;
            this.text = text;
        }
    }

    final List<Title> titles = new ArrayList<>();
    final List<Person> persons = new ArrayList<>();
    final List<Credit> credits = new ArrayList<>();
    final List<Subtitle> subtitles = new ArrayList<>();

    Catalog() {
        titles.add(new Title("tt0100001", "Harbor Lights", 2019, "Drama,Romance", 7.2, 118, false, false, 11));
        titles.add(new Title("tt0100002", "Iron Orchard", 2021, "Action,Sci-Fi", 6.8, 124, false, true, 0));
        titles.add(new Title("tt0100003", "Quiet Frontier", 2015, "Western,Drama", 8.1, 101, false, true, 0));
        titles.add(new Title("tt0100004", "Paper Comets", 2022, "Animation,Comedy,Family", 7.6, 95, false, true, 0));
        Title nightDesk = new Title("tt0300001", "Night Desk", 2018, "Crime,Drama", 8.4, 50, true, false, 0);
        titles.add(nightDesk);
        addEpisodes(nightDesk, 1, "tt0300011:Deadline", "tt0300012:Late Edition");
        addEpisodes(nightDesk, 2, "tt0300021:Stop the Press");
        Title gardenClub = new Title("tt0300002", "Garden Club", 2020, "Comedy", 7.0, 25, true, true, 0);
        titles.add(gardenClub);
        addEpisodes(gardenClub, 1, "tt0300031:Seedlings");

        persons.add(new Person("nm0200001", "Ada Lane", "1984-03-02", "Lisbon, Portugal", 170, "Ada Lane began on stage before her first film.", "Best Actress"));
        persons.add(new Person("nm0200002", "Ben Ortiz", "1975-11-20", "Valencia, Spain", 182, "Ben Ortiz directs and writes.", "Best Director"));
        credits.add(new Credit("nm0200001", "tt0100001", "actress", "Mara"));
        credits.add(new Credit("nm0200001", "tt0300001", "actress", "Editor Hale"));
        credits.add(new Credit("nm0200002", "tt0100001", "director", null));
        credits.add(new Credit("nm0200002", "tt0100003", "director", null));
        credits.add(new Credit("nm0200002", "tt0100003", "writer", null));

        subtitles.add(new Subtitle("1", "Harbor Lights (2019)", "English", "Harbor.Lights.2019.en.srt", "UTF-8",
                "1\n00:00:01,000 --> 00:00:03,000\nThe lights are on.\n"));
        subtitles.add(new Subtitle("2", "Harbor Lights (2019)", "Portuguese", "Harbor.Lights.2019.pt.srt", "ISO-8859-1",
                "1\n00:00:01,000 --> 00:00:03,000\nAs luzes estão acesas, coração.\n\n2\n00:00:04,000 --> 00:00:06,000\nNão há ninguém no cais; é só a maré e a canção.\n\n3\n00:00:07,000 --> 00:00:09,000\nVocê já está aqui? Então começa a missão.\n"));
        subtitles.add(new Subtitle("3", "Quiet Frontier (2015)", "English", "Quiet.Frontier.2015.en.srt", "UTF-8",
                "1\n00:00:02,000 --> 00:00:04,000\nRide on.\n"));
    }

    private void addEpisodes(Title show, int number, String... episodes) {
        Season season = new Season(number);
        int count = 1;
        for (String entry : episodes) {
            String[] parts = entry.split(":", 2);
            Title episode = new Title(parts[0], parts[1], show.year + number - 1, String.join(",", show.genres), show.rating, show.runtime, false, false, 0);
            episode.parent = show;
            episode.season = number;
            episode.episode = count++;
            season.episodes.add(episode);
        }
        show.seasons.add(season);
    }

    /** A title, an episode included, by its id; null when there is none. */
    Title find(String id) {
        for (Title title : titles) {
            if (title.id.equals(id)) return title;
            for (Season season : title.seasons) {
                for (Title episode : season.episodes) {
                    if (episode.id.equals(id)) return episode;
                }
            }
        }
        return null;
    }

    Person person(String id) {
        for (Person person : persons) {
            if (person.id.equals(id)) return person;
        }
        return null;
    }
}
