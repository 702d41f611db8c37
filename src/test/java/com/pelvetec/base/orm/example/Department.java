package com.pelvetec.base.orm.example;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * 部门.
 */
@Entity
public class Department {
    @Id
    @GeneratedValue
    private Long id;
    private String name;

    protected Department() {
    }

    public Department(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
