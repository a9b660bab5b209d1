package co.selrania.android.medi.tv.model.database.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.medi.core.model.database.type.ImageMap;
import co.selrania.android.medi.tv.model.database.repository.CarouselItemRepository;
import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

/**
 * One slide of the carousel. Slides are shown by ascending weight; uri is what a tap opens.
 */
@Entity(repositoryClass = CarouselItemRepository.class)
public class CarouselItem implements BaseEntity {

    @Column
    @PrimaryKey
    public String id = "";

    @Column
    public String title;

    @Column
    public int weight;

    @Column
    @Nullable
    public String uri;

    /**
     * Declared as ImageMap (the ORM picks the serializer by declared type), since the value may be
     * an anonymous subclass.
     */
    @Column
    @Nullable
    public ImageMap image;

    @Override
    public @NonNull String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setImage(ImageMap image) {
        this.image = image;
    }
}
